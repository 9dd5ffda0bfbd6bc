-- The example's queue on the RocketMQ of scripts/rocketmq.sh, its handle, and who may send to it.
DELETE FROM sys_queue_configs WHERE queue_config_code = 'example';
DELETE FROM sys_queues WHERE queue_code = 'EXAMPLE_Q';
DELETE FROM sys_queue_handles WHERE queue_handle_code = 'printer';
DELETE FROM sys_queue_handle_assign WHERE queue_code = 'EXAMPLE_Q';
DELETE FROM sys_queue_producer_assign WHERE queue_code = 'EXAMPLE_Q';

INSERT INTO sys_queue_configs (queue_config_code, namesrvaddr, properties, enabled_flag)
    VALUES ('example', '127.0.0.1:19876', 'sendMsgTimeout=5000', 'Y');
INSERT INTO sys_queues (queue_code, application_code, queue_module_code, queue_config_code, queue_name, consumption_mode,
    enabled_flag, queue_numbers) VALUES ('EXAMPLE_Q', 'example', 'greetings', 'example', 'Example queue', 'push', 'Y', 4);
INSERT INTO sys_queue_handles (queue_handle_code, queue_handle_desc, enabled_flag, handle_implements)
    VALUES ('printer', 'prints what it receives', 'Y', 'com.jallavia.hollyhock.example.Example$PrintingHandle');
INSERT INTO sys_queue_handle_assign (queue_code, queue_handle_code, enabled_flag) VALUES ('EXAMPLE_Q', 'printer', 'Y');
INSERT INTO sys_queue_producer_assign (assign_target_code, assign_type, queue_code, enabled_flag)
    VALUES ('example', 'applicationSystem', 'EXAMPLE_Q', 'Y');
