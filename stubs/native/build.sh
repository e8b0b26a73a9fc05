#!/bin/sh
# Builds the stand-ins for the app's two native libraries into the folder given ($1).
set -e
out="$1"
jdk="$2"
mkdir -p "$out"
ff=$(pkg-config --cflags --libs libavformat libavcodec libswscale libavutil)
src=$(dirname "$0")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$src/ffmpeg_retriever.c" -o "$out/libffmpeg_v7_neon_v1.0.so" $ff
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$src/mediaplayer_engine.c" -o "$out/libmediaplayer_engine_v3.0_lollipop.so" $ff -lpthread
