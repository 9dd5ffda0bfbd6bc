#!/usr/bin/env bash
# Starts (start) or stops (stop) a RocketMQ 3.2.6 name server (127.0.0.1:19876) and broker (port 20911),
# each in its own JVM, from the Maven Central jars that scripts/rocketmq/pom.xml names.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
home=${ROCKETMQ_DIR:-/tmp/hollyhock-rocketmq}
namesrv_port=19876
broker_port=20911
opens="--add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED"

stop() {
    for name in broker namesrv; do
        if [ -f "$home/$name.pid" ]; then
            kill "$(cat "$home/$name.pid")" 2>/dev/null || true
            for _ in $(seq 1 50); do kill -0 "$(cat "$home/$name.pid")" 2>/dev/null || break; sleep 0.2; done
            kill -9 "$(cat "$home/$name.pid")" 2>/dev/null || true
            rm -f "$home/$name.pid"
        fi
    done
}

wait_for_line() { # wait_for_line FILE TEXT
    for _ in $(seq 1 150); do
        if grep -q "$2" "$1" 2>/dev/null; then return 0; fi
        sleep 0.2
    done
    echo "RocketMQ did not start: $(tail -20 "$1")" >&2
    return 1
}

case "${1:-}" in
start)
    stop
    rm -rf "$home"
    mkdir -p "$home/conf" "$home/store"
    mvn -B -q -f "$here/rocketmq/pom.xml" dependency:build-classpath -Dmdep.outputFile="$home/classpath.txt" >/dev/null
    for name in namesrv broker; do
        cat > "$home/conf/logback_$name.xml" <<XML
<configuration>
    <appender name="FILE" class="ch.qos.logback.core.FileAppender">
        <file>$home/$name.log</file>
        <encoder><pattern>%d %-5level %logger{0} - %msg%n</pattern></encoder>
    </appender>
    <root level="WARN"><appender-ref ref="FILE"/></root>
</configuration>
XML
    done
    cat > "$home/conf/namesrv.properties" <<CONF
listenPort=$namesrv_port
kvConfigPath=$home/kvConfig.json
CONF
    cat > "$home/conf/broker.conf" <<CONF
brokerClusterName=hollyhock
brokerName=broker-a
brokerId=0
brokerIP1=127.0.0.1
namesrvAddr=127.0.0.1:$namesrv_port
listenPort=$broker_port
autoCreateTopicEnable=true
autoCreateSubscriptionGroup=true
storePathRootDir=$home/store
storePathCommitLog=$home/store/commitlog
mapedFileSizeCommitLog=16777216
mapedFileSizeConsumeQueue=60000
maxHashSlotNum=5000
maxIndexNum=20000
messageDelayLevel=1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s
CONF
    cp=$(cat "$home/classpath.txt")
    # shellcheck disable=SC2086
    nohup java -Xms128m -Xmx256m $opens -Duser.home="$home" -Drocketmq.home.dir="$home" -cp "$cp" \
        com.alibaba.rocketmq.namesrv.NamesrvStartup -c "$home/conf/namesrv.properties" > "$home/namesrv.out" 2>&1 &
    echo $! > "$home/namesrv.pid"
    wait_for_line "$home/namesrv.out" "boot success"
    # shellcheck disable=SC2086
    nohup java -Xms256m -Xmx512m $opens -Duser.home="$home" -Drocketmq.home.dir="$home" -cp "$cp" \
        com.alibaba.rocketmq.broker.BrokerStartup -c "$home/conf/broker.conf" > "$home/broker.out" 2>&1 &
    echo $! > "$home/broker.pid"
    wait_for_line "$home/broker.out" "boot success"
    ;;
stop)
    stop
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
