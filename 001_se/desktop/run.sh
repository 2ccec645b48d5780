#!/bin/sh
# Starts Protégé Desktop 5.5.0 with this plug-in and HermiT, as assembled into 001_se/target/protege by
#   mvn -B -q -pl 001_se -Pdesktop package -DskipTests
# usage: run.sh [ontology-file]        (JAVA defaults to java on PATH)
here=$(cd "$(dirname "$0")" && pwd)
dist=$here/../target/protege
[ -n "$1" ] && set -- "$(realpath "$1")"
# Protégé's preferences are kept in $dist/home: no update check, HermiT as the reasoner
${JAVA:-java} -Duser.home="$dist/home" "$here/SeedPrefs.java" || exit 1
cd "$dist" || exit 1
exec ${JAVA:-java} -Xmx1500M -Xss16M -Duser.home="$dist/home" -Dorg.protege.launch.config="$here/conf/config.xml" \
  -Dlogback.configurationFile="$here/conf/logback.xml" -DentityExpansionLimit=100000000 -Dfile.encoding=UTF-8 $EXTRA_OPTS \
  -classpath bundles/guava.jar:bundles/logback-classic.jar:bundles/logback-core.jar:bundles/slf4j-api.jar:bin/org.apache.felix.main.jar:bin/maven-artifact.jar:bin/protege-launcher.jar \
  org.protege.osgi.framework.Launcher "$@"
