-- Stand-ins for SQL Anywhere's built-in functions today() and year(date), which the server's SQL
-- calls, written as PostgreSQL functions. Loaded after the schema (src/main/resources/movedoc.sql).
CREATE FUNCTION today() RETURNS date LANGUAGE sql STABLE AS 'SELECT current_date';
CREATE FUNCTION year(date) RETURNS integer LANGUAGE sql IMMUTABLE AS 'SELECT extract(year FROM $1)::integer';
