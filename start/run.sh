#!/bin/sh
# Starts the app under Robolectric with the stand-ins; commands come on standard input ("help").
# "sh start/run.sh empty" runs the shell with its offline SDK (EmptySdkImpl).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Dsdk="${1:-main}" -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.ralvarel.dfh3.start.Console
