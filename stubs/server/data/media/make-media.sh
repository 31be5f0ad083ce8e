#!/bin/bash
# Stand-in for the app's server: remakes the small media files it serves (needs sox, lame, ffmpeg
# and python3; `apt-get install -y sox lame ffmpeg`). The files are committed, so this only runs by hand.
set -e
cd "$(dirname "$0")"
T=$(mktemp -d)
A=audio
mkdir -p $A img
# chapters: MP3, 6 s each, 22050 Hz mono, 32 kbit/s CBR, no LAME tag
for spec in "ch1 440" "ch2 523" "ch3 659"; do
	set -- $spec
	sox -n -r 22050 -c 1 -b 16 $T/$1.wav synth 6 sine $2 tremolo 3 40 fade 0.05 6 0.05
	lame --quiet -t --cbr -b 32 -m m $T/$1.wav $A/$1.mp3
done
# live radios: ADTS AAC-LC, 12 s cut at frame boundaries into 2 s segments (the server loops them)
for spec in "livea 330" "liveb 392"; do
	set -- $spec
	sox -n -r 22050 -c 1 -b 16 $T/$1.wav synth 12 sine $2 tremolo 1 50
	ffmpeg -loglevel error -y -i $T/$1.wav -c:a aac -b:a 32k -f segment -segment_time 2 -segment_format adts $A/$1-%d.aac
done
# programme replays: ADTS AAC, 6 s in 2 s segments
sox -n -r 22050 -c 1 -b 16 $T/replay.wav synth 6 sine 262 tremolo 4 60
ffmpeg -loglevel error -y -i $T/replay.wav -c:a aac -b:a 32k -f segment -segment_time 2 -segment_format adts $A/replay-%d.aac
rm -rf $T
# the segment muxer leaves a last near-empty piece: drop it
find $A -name "*.aac" -size -100c -delete
# pictures: one plain colour each
P=/work/tools/png.py
while read name w h col; do
	python3 $P img/$name.png $w $h $col
done <<LIST
album1 64 64 c0392b
album2 64 64 27ae60
album3 64 64 2980b9
album4 64 64 8e44ad
album5 64 64 d35400
radio1 64 64 16a085
radio2 64 64 2c3e50
radio3 64 64 f39c12
dj1 48 48 e74c3c
dj2 48 48 3498db
dj3 48 48 9b59b6
user 48 48 7f8c8d
category 48 48 1abc9c
banner1 320 120 e67e22
banner2 320 120 34495e
welcome 240 400 c0392b
playpage 240 240 2ecc71
LIST
