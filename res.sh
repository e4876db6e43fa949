#!/bin/sh
# Build step run by pom.xml: unpacks the AARs that Maven copied into $1, puts their classes into
# $2 (target/classes), and lets Debian's aapt make R (into $3) and the resources apk ($4) that
# Robolectric loads.
set -e
aars=$1 classes=$2 gen=$3 apk=$4
res="-S src/main/res" pkgs=com.talvorix.uniplugin_txocr:com.tencent.ocr.sdk.base
for f in "$aars"/*.aar; do
    d=${f%.aar}
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        # Debian's aapt reads <item type="id"> but not the newer <id> tag
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' {} +
    fi
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
mkdir -p "$gen" "$classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$apk" "$PWD/src/main/AndroidManifest.xml" \
    > "$classes/com/android/tools/test_config.properties"
