#!/bin/bash
# Starts the QuickBooks Online stand-in (stubs/qbo) on a free local port and opens sqlline connected through the driver.
# Builds the driver first when the sources are newer than the jar. Extra arguments go to sqlline.
set -e
cd "$(dirname "$0")/.."
JAR=target/quickbooksonline-jdbc-1.0.0-SNAPSHOT.jar
SQLLINE=target/sqlline/sqlline-1.12.0-jar-with-dependencies.jar
if [ ! -f "$JAR" ] || [ ! -d target/test-classes/qbo ] || [ -n "$(find src stubs pom.xml -newer "$JAR" -print -quit)" ]; then
	mvn -q -DskipTests package
fi
[ -f "$SQLLINE" ] || mvn -q dependency:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target/sqlline
LOG=$(mktemp)
java -cp target/test-classes qbo.QboStandIn 0 >"$LOG" 2>&1 &
STANDIN=$!
trap 'kill $STANDIN 2>/dev/null; rm -f "$LOG"' EXIT
for i in $(seq 50); do
	URL=$(grep -o 'http://127.0.0.1:[0-9]*' "$LOG" || true)
	[ -n "$URL" ] && break
	sleep 0.2
done
[ -n "$URL" ] || { cat "$LOG"; echo "The stand-in did not start." >&2; exit 1; }
echo "QuickBooks Online stand-in at $URL"
java -cp "$JAR:$SQLLINE" sqlline.SqlLine -d cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver \
	-u "jdbc:quickbooksonline:OAuthAccessToken=test-token;CompanyId=123;CustomBaseURL=$URL" -n "" -p "" --isolation=TRANSACTION_NONE "$@"
