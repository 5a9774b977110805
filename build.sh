#!/bin/bash
# Unpacks the AARs' classes, links all resources with Debian's aapt, then runs Maven with
# the arguments given.
set -e
[ -d node_modules ] || npm ci
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
cap=node_modules/@capacitor/android/capacitor/src/main
cd target
rm -rf aar-x gen assets && mkdir -p aar-x gen assets test-classes/com/android/tools
res="-S ../src/main/res -S ../$cap/res" pkgs=com.getcapacitor.android
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
# This aapt wants ids declared as items
sed -i 's/<id name=/<item type="id" name=/' aar-x/*/res/values/values.xml
cp -r ../src/main/assets/. "../$cap/assets/." assets
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A assets \
    --extra-packages "$pkgs" -J gen -F resources.ap_
# The app's own R is the hand-written one
rm gen/com/solrilia/app/R.java
printf 'android_%s\n' "merged_manifest=$PWD/../src/main/AndroidManifest.xml" \
    "resource_apk=$PWD/resources.ap_" \
    > test-classes/com/android/tools/test_config.properties
cd ..
mvn "$@"
