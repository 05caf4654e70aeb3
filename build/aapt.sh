#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class paths and has Debian's aapt make R and the resource apk.
# Argument: the build directory.
set -e
T="$1"
cd "$(dirname "$0")/.."
unpack() {  # $1 folder of .aar files, $2 classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$T/aar-x/$(basename "$aar" .aar)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
            if [ -d "$d/res" ]; then
                find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
                find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
            fi
        fi
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"
args=() pkgs=()
for aar in "$T"/aars/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    [ -d "$d/res" ] || continue
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    -J "$T/generated-sources/r" --custom-package ir.eldevel.farhang \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
