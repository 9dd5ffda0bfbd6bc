-- hollyhock tables (MariaDB / MySQL)

DROP TABLE IF EXISTS sys_application_cache;
CREATE TABLE sys_application_cache (
    application_code    VARCHAR(64) NOT NULL,
    application_group   VARCHAR(64) NOT NULL,
    product_line        VARCHAR(64) NOT NULL,
    cache_config_id     INT,
    cache_enabled_flag  VARCHAR(1),
    cache_type          VARCHAR(16),
    cache_config_path   VARCHAR(255),
    config_info         TEXT,
    last_update_version BIGINT,
    creation_date       DATETIME,
    created_by          BIGINT,
    last_update_date    DATETIME,
    last_updated_by     BIGINT,
    PRIMARY KEY (product_line, application_group, application_code)
);

DROP TABLE IF EXISTS sys_queues;
CREATE TABLE sys_queues (
    queue_code                  VARCHAR(255) NOT NULL,
    application_code            VARCHAR(255),
    queue_module_code           VARCHAR(255),
    queue_config_code           VARCHAR(255),
    queue_group_code            VARCHAR(255),
    queue_name                  VARCHAR(255),
    consumption_mode            VARCHAR(255),
    enabled_flag                VARCHAR(255),
    queue_numbers               INT,
    message_timeout             INT,
    comments                    VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (queue_code)
);

DROP TABLE IF EXISTS sys_queue_group;
CREATE TABLE sys_queue_group (
    queue_group_code            VARCHAR(255) NOT NULL,
    enabled_flag                VARCHAR(255),
    comments                    VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (queue_group_code)
);

DROP TABLE IF EXISTS sys_queue_configs;
CREATE TABLE sys_queue_configs (
    queue_config_code           VARCHAR(255) NOT NULL,
    namesrvaddr                 VARCHAR(255),
    properties                  TEXT,
    comments                    VARCHAR(255),
    enabled_flag                VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (queue_config_code)
);

DROP TABLE IF EXISTS sys_queue_handles;
CREATE TABLE sys_queue_handles (
    queue_handle_code           VARCHAR(255) NOT NULL,
    queue_handle_desc           VARCHAR(255),
    enabled_flag                VARCHAR(255),
    handle_timeout              INT,
    handle_interface            VARCHAR(255),
    handle_bean_name            VARCHAR(255),
    handle_implements           VARCHAR(255),
    handle_factory_interface    VARCHAR(255),
    handle_factory_bean_name    VARCHAR(255),
    handle_factory_implements   VARCHAR(255),
    handle_provider_interface   VARCHAR(255),
    comments                    VARCHAR(255),
    properties                  TEXT,
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (queue_handle_code)
);

DROP TABLE IF EXISTS sys_queue_handle_assign;
CREATE TABLE sys_queue_handle_assign (
    queue_code                  VARCHAR(255) NOT NULL,
    queue_handle_code           VARCHAR(255) NOT NULL,
    comments                    VARCHAR(255),
    enabled_flag                VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (queue_code, queue_handle_code)
);

DROP TABLE IF EXISTS sys_queue_producer_assign;
CREATE TABLE sys_queue_producer_assign (
    assign_target_code          VARCHAR(255) NOT NULL,
    assign_type                 VARCHAR(255),
    queue_code                  VARCHAR(255) NOT NULL,
    comments                    VARCHAR(255),
    enabled_flag                VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (assign_target_code, queue_code)
);

DROP TABLE IF EXISTS sys_queue_es_assign;
CREATE TABLE sys_queue_es_assign (
    external_system_code        VARCHAR(255) NOT NULL,
    queue_code                  VARCHAR(255) NOT NULL,
    PRIMARY KEY (external_system_code, queue_code)
);

DROP TABLE IF EXISTS sys_front_end_systems;
CREATE TABLE sys_front_end_systems (
    front_end_system_code       VARCHAR(255) NOT NULL,
    external_system_code        VARCHAR(255),
    url                         VARCHAR(255),
    comments                    VARCHAR(255),
    enabled_flag                VARCHAR(255),
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (front_end_system_code)
);

DROP TABLE IF EXISTS sys_front_end_systems_monitor;
CREATE TABLE sys_front_end_systems_monitor (
    front_end_system_code       VARCHAR(255) NOT NULL,
    exception_count             INT,
    timeout                     INT,
    heartbeat_interval          INT,
    monitor_provider_interface  VARCHAR(255),
    exception_handle            VARCHAR(255),
    comments                    VARCHAR(255),
    status                      INT,
    last_update_version         BIGINT,
    creation_date               VARCHAR(255),
    created_by                  BIGINT,
    last_update_date            VARCHAR(255),
    last_updated_by             BIGINT,
    PRIMARY KEY (front_end_system_code)
);
