-- Schema of the database movedoc: the tables and columns that the server's SQL names.
-- Load it into an empty database, then stubs/sqlanywhere.sql (the start script does both).
-- d_dictionary.word is citext: its = and LIKE ignore case, as the original database's comparisons did.
CREATE EXTENSION citext;

CREATE TABLE sysproperty (sysversion integer NOT NULL, cp varchar(255), cd varchar(255), cr varchar(255), cu varchar(255));
INSERT INTO sysproperty (sysversion, cp, cd, cr, cu) VALUES (9, '', '', '', '');

CREATE TABLE system_set (addr_organization integer, num_indoc integer DEFAULT 0, num_outdoc integer DEFAULT 0,
  num_inproj integer DEFAULT 0, num_outproj integer DEFAULT 0, num_normdoc integer DEFAULT 0);
INSERT INTO system_set DEFAULT VALUES;

CREATE TABLE users (id serial PRIMARY KEY, username varchar(255), password varchar(255), fullname varchar(255), del_date date);

CREATE TABLE type_of_organization (id serial PRIMARY KEY, name varchar(255));
CREATE TABLE organization (id serial PRIMARY KEY, name varchar(255), republic varchar(255),
  addr_type_of_organization integer, master integer DEFAULT 0);
CREATE TABLE division (id serial PRIMARY KEY, name varchar(255), addr_organization integer, del integer DEFAULT 0);
CREATE TABLE employee (id serial PRIMARY KEY, addr_division integer);

CREATE TABLE type_of_document (id serial PRIMARY KEY, addr_group_document integer, attr integer);
CREATE TABLE document (id serial PRIMARY KEY, text text, addr_id_type integer, addr_id_division integer, d_indate date);
CREATE TABLE number_of_document (num integer, type_document integer, date_out date, addr_user integer, addr_user_create integer);
CREATE TABLE enter_document (addr_document integer, attr integer, date_out date, addr_primary_employee integer,
  addr_organization integer, addr_name_organization integer);
CREATE TABLE exit_document (addr_document integer, attr integer, date_out date, addr_author_division integer,
  addr_organization integer, addr_name_organization integer);
CREATE TABLE rezolution (id serial PRIMARY KEY, text text, addr_document integer, addr_employee_author integer, date_out date);
CREATE TABLE responsible_for_execution (id serial PRIMARY KEY, addr_rezolution integer, addr_document integer,
  addr_employee_responsible integer, date_transfer date);
CREATE TABLE examine_project (addr_document integer, addr_employee integer, date_transfer date);

CREATE TABLE name_individuum (id serial PRIMARY KEY, addr_region integer);
CREATE TABLE input_appeal (id serial PRIMARY KEY, addr_individuum integer, addr_num_appeal integer,
  addr_name_republic integer, date_out date);

CREATE TABLE d_dictionary (id serial PRIMARY KEY, word citext);
CREATE TABLE link_math (addr_dictionary integer, addr_document integer);
CREATE TABLE link_math_rez (addr_dictionary integer, addr_document integer);
CREATE TABLE link_match_tmp (sessionid integer, addr_document integer);

CREATE TABLE tmp_report (sessionid integer, nameorg varchar(255), orderdoc integer, inputdoc integer, inputproj integer,
  outputdoc integer, outputproj integer, rezolution integer, respons integer, inputappeal integer);

CREATE TABLE c_file_converter (id serial PRIMARY KEY, data_cp1251 bytea, data_utf8 text);
