#!/usr/bin/env bash
# Installs MariaDB from Debian's packages if missing, starts it on 127.0.0.1 and creates the
# database "livechat" (schema and first-start data) with its user livechat/livechat. The user
# may also create the tests' own databases, named livechat_*.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mysqladmin ping --silent 2>/dev/null; then
  service mariadb start || { mkdir -p /run/mysqld; chown mysql /run/mysqld; (mysqld_safe >/dev/null 2>&1 &); }
  for i in $(seq 30); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS livechat CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'livechat'@'localhost' IDENTIFIED BY 'livechat';
CREATE USER IF NOT EXISTS 'livechat'@'127.0.0.1' IDENTIFIED BY 'livechat';
GRANT ALL ON `livechat%`.* TO 'livechat'@'localhost';
GRANT ALL ON `livechat%`.* TO 'livechat'@'127.0.0.1';
SQL
if [ -z "$(mysql -uroot -N -e "show tables from livechat like 'company'")" ]; then
  mysql -uroot --default-character-set=utf8mb4 livechat < "$here/../002_minovel/src/main/sql/livechat.sql"
fi
