# Stand-in for the deployment's restart shell: prints gid and sid, then starts the client again in the background.
echo "restart gid=$gid sid=$sid"
home=$(cd "$(dirname "$0")/.." && pwd)
(sleep 2; exec java -Djex.home="$home" -cp "target/classes:target/lib/*" jex.agent.batch.JexBatchClient) > "$home/client.log" 2>&1 &
exit 0
