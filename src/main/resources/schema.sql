CREATE TABLE IF NOT EXISTS organization (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    created_by VARCHAR(64) NOT NULL,
    created_ts DATETIME(6) NOT NULL,
    updated_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS `user` (
    id VARCHAR(64) PRIMARY KEY,
    email VARCHAR(255) NOT NULL UNIQUE,
    password VARCHAR(255) NOT NULL,
    last_login_at DATETIME(6) NOT NULL,
    account_authn_type VARCHAR(32) NOT NULL,
    role VARCHAR(32) NOT NULL,
    org_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS org_users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    user_id VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS organization_email_domain (
    id INT AUTO_INCREMENT PRIMARY KEY,
    domain_name VARCHAR(255) NOT NULL,
    organization_id VARCHAR(64) NOT NULL,
    created_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS sso_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sso_type VARCHAR(31) NOT NULL,
    organization_id VARCHAR(64) NOT NULL,
    enabled BOOLEAN NOT NULL,
    created_ts DATETIME(6) NOT NULL,
    updated_ts DATETIME(6) NOT NULL,
    sp_entity_id VARCHAR(255),
    idp_entity_id VARCHAR(255),
    metadata_url VARCHAR(1024),
    certificate LONGTEXT
);

CREATE TABLE IF NOT EXISTS central_repo_build (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch_name VARCHAR(255) NOT NULL,
    report_data LONGTEXT NOT NULL,
    build_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS central_repo (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    central_repo_build_id BIGINT NOT NULL,
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    build_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS central_repo_specification (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    spec_id VARCHAR(255) NOT NULL,
    spec_path VARCHAR(1024) NOT NULL,
    type VARCHAR(64) NOT NULL,
    central_repo_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS central_repo_specification_operation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operation_key VARCHAR(255) NOT NULL,
    path VARCHAR(1024) NOT NULL,
    method VARCHAR(16) NOT NULL,
    response_code INT NOT NULL,
    central_repo_specification_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS service_build (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    branch_name VARCHAR(255) NOT NULL,
    api_coverage_report_data LONGTEXT,
    stub_usage_report_data LONGTEXT,
    build_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS service (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_build_id BIGINT NOT NULL,
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    ralraro_config_path VARCHAR(1024) NOT NULL,
    build_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS service_specification (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    spec_id VARCHAR(255) NOT NULL,
    spec_repo_url VARCHAR(1024),
    spec_branch VARCHAR(255),
    spec_path VARCHAR(1024) NOT NULL,
    spec_type VARCHAR(64) NOT NULL,
    mode VARCHAR(16) NOT NULL,
    service_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS service_specification_operation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operation_key VARCHAR(255) NOT NULL,
    path VARCHAR(1024) NOT NULL,
    method VARCHAR(16) NOT NULL,
    response_code INT NOT NULL,
    count INT NOT NULL,
    coverage_status VARCHAR(32),
    service_specification_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS build_test_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_id BIGINT NOT NULL,
    test_data_json TEXT,
    ralraro_config_json TEXT,
    created_ts DATETIME(6) NOT NULL,
    updated_ts DATETIME(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS org_current_usage (
    org_id VARCHAR(64) NOT NULL,
    metric VARCHAR(255) NOT NULL,
    period_start DATE NOT NULL,
    used BIGINT NOT NULL,
    UNIQUE KEY uk_org_current_usage (org_id, metric, period_start)
);

CREATE TABLE IF NOT EXISTS org_usage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    metric VARCHAR(255) NOT NULL,
    ts DATETIME(6) NOT NULL,
    delta BIGINT NOT NULL
);
