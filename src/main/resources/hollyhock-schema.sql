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
