#!/usr/bin/env bash
# Builds, tests and starts SweetTweet on this machine, with the stand-ins of stubs/ in place of
# Twitter, DBpedia, cmd.exe and the word-cloud jar.
#   bash run.sh test        builds everything and runs the tests
#   bash run.sh web         the web application on http://localhost:8080/
#   bash run.sh updater N   the updater with N threads
#   bash run.sh dbpedia     the DBpedia lookup of the keyword on standard input
set -eu
cd "$(dirname "$0")"
TWITTER_PORT=8081
DBPEDIA_PORT=8082
WORDCLOUD_DIR=$PWD/target/wordcloud/

setup() {
	# MariaDB from Debian's packages, started, with the sweettweet database loaded
	if [ ! -x /usr/sbin/mariadbd ]; then
		apt-get update -q
		DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
	fi
	mysqladmin ping >/dev/null 2>&1 || service mariadb start
	mysql -e "use sweettweet" 2>/dev/null || mysql < src/main/resources/sweettweet.sql
	mvn -q -B -f stubs/pom.xml package
}

listening() {
	(exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null
}

start_stand_ins() {
	mkdir -p "$WORDCLOUD_DIR"
	cp stubs/target/stand-ins.jar "$WORDCLOUD_DIR/ibm-word-cloud.jar"
	cp stubs/configuration.txt "$WORDCLOUD_DIR"
	listening $TWITTER_PORT || nohup java -cp stubs/target/stand-ins.jar standin.TwitterStandIn \
		stubs/twitter-data.txt $TWITTER_PORT > target/twitter-stand-in.log 2>&1 &
	listening $DBPEDIA_PORT || nohup java -cp stubs/target/stand-ins.jar standin.DBpediaStandIn \
		stubs/dbpedia-data.ttl $DBPEDIA_PORT > target/dbpedia-stand-in.log 2>&1 &
	for i in $(seq 1 60); do
		listening $TWITTER_PORT && listening $DBPEDIA_PORT && return 0
		sleep 1
	done
	echo "the stand-ins did not start: see target/*-stand-in.log" >&2
	return 1
}

# runs a main class of the application with the settings
main() {
	mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
	java -cp "target/classes:$(cat target/classpath.txt)" "${SETTINGS[@]}" "$@"
}

SETTINGS=(-Dtwitter4j.restBaseURL=http://localhost:$TWITTER_PORT/1/
	-Ddbpedia.endpoint=http://localhost:$DBPEDIA_PORT/sparql
	-Dwordcloud.dir=$WORDCLOUD_DIR)
export PATH=$PWD/stubs:$PATH

case "${1:-}" in
test)
	setup
	mvn -B test
	;;
web)
	setup
	start_stand_ins
	mvn jetty:run "${SETTINGS[@]}"
	;;
updater)
	setup
	start_stand_ins
	main tr.edu.elnotra.sweettweet.updater.UpdaterThreadPool "${@:2}"
	;;
dbpedia)
	setup
	start_stand_ins
	main twitter.dbpedia.DBPediaQueryManager
	;;
*)
	sed -n '2,8p' "$0"
	exit 2
	;;
esac
