#!/usr/bin/env bash
# Installs and starts MariaDB (standing in for MySQL), creates the test databases and user, then
# runs the tests. Works as root on a fresh Debian machine and when MariaDB is already running.
set -euo pipefail
cd "$(dirname "$0")"

DB_USER="${DB_USER:-dbtest}"
DB_PASSWORD="${DB_PASSWORD:-dbtest}"

if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	service mariadb start >/dev/null
	for i in $(seq 1 30); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi

mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS dbtest;
CREATE DATABASE IF NOT EXISTS dbtest2;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASSWORD}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL PRIVILEGES ON dbtest.* TO '${DB_USER}'@'localhost', '${DB_USER}'@'127.0.0.1';
GRANT ALL PRIVILEGES ON dbtest2.* TO '${DB_USER}'@'localhost', '${DB_USER}'@'127.0.0.1';
SQL

mvn -B test "$@"
