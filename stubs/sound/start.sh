# Sound stand-in, to be sourced: where the machine has no sound card, starts
# PulseAudio with a null sink (paced like real hardware) and points ALSA's
# default device at it (ALSA_CONFIG_PATH, PULSE_SERVER), so that Java Sound
# plays in real time.
if [ ! -e /dev/snd/controlC0 ]; then
	SOUND_DIR=/tmp/transcriber-sound
	export PULSE_SERVER=unix:$SOUND_DIR/native
	export ALSA_CONFIG_PATH=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/asound.conf
	if ! pactl info >/dev/null 2>&1; then
		mkdir -p $SOUND_DIR
		pulseaudio --daemonize=yes --exit-idle-time=-1 --disallow-exit -n \
			--load="module-null-sink sink_name=null" \
			--load="module-native-protocol-unix socket=$SOUND_DIR/native auth-anonymous=1" \
			--log-target=file:$SOUND_DIR/log 2>/dev/null
		for i in 1 2 3 4 5 6 7 8 9 10; do pactl info >/dev/null 2>&1 && break; sleep 0.5; done
		# a silent low-latency stream keeps the null sink running at a short latency; idle, it
		# sleeps with 2 s of latency and a new stream starts to play only up to 2 s later
		(pacat --latency-msec=20 < /dev/zero > /dev/null 2>&1 &)
	fi
fi
