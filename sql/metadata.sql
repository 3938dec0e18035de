-- Metadata database of TorraVo (PostgreSQL): settings, data connections and profile results.
-- Dates are stored as the 'dd-MMM-yyyy HH:mm:ss' text that TorraVo writes. Each profile table's
-- generated id is its first column, since TorraVo reads the generated key back as column 1.

create table configuration (
    name          varchar(255) primary key,
    log_directory varchar(1024)
);

create table connections (
    name      varchar(255) primary key,
    url       varchar(1024) not null,
    user_name varchar(255),
    password  varchar(255)
);

create table table_profile (
    id                             serial primary key,
    database_name                  varchar(255),
    schema_name                    varchar(255),
    table_name                     varchar(255),
    date_time_statistics_collected varchar(32),
    row_count                      bigint
);

create table column_profile (
    id                             serial primary key,
    table_profile_id               integer references table_profile (id),
    date_time_statistics_collected varchar(32),
    column_name                    varchar(255),
    data_type                      varchar(255),
    data_length                    integer,
    nullable                       varchar(1),
    unique_value_count             bigint,
    null_count                     bigint,
    min_number                     double precision,
    max_number                     double precision,
    min_date                       varchar(32),
    max_date                       varchar(32),
    min_string                     varchar(255),
    max_string                     varchar(255),
    max_length                     integer
);

create table frequency (
    column_profile_id integer references column_profile (id),
    display_value     varchar(256),
    frequency         bigint
);

create table pattern (
    column_profile_id integer references column_profile (id),
    pattern           text,
    frequency         bigint
);
