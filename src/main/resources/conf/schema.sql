create table if not exists ibps_auth_app_api(id bigint auto_increment primary key, tenant_id varchar, path varchar, method varchar, summary varchar);
create table if not exists ibps_auth_client(id varchar primary key, client_key varchar, system_expried_time timestamp);
create table if not exists ibps_saas_tenant(id varchar primary key, code varchar, status varchar);
create table if not exists ibps_news(id varchar primary key, title varchar, status varchar, lose_date timestamp);
create table if not exists ibps_file_attachment(id varchar primary key, file_path varchar);
