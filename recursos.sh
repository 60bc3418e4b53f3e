#!/bin/bash
# Desempaqueta les AAR de target/aar (classes a target/classes) i genera R i target/resources.ap_
# amb l'aapt de Debian, amb els recursos de l'app i els de cada AAR.
set -e
cd "$(dirname "$0")"
aar=target/aar
rm -rf $aar/x target/generated-sources/r
mkdir -p $aar/x target/classes/com/android/tools target/generated-sources/r
res=()
paquets=()
for f in $aar/*.aar; do
    d=$aar/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d target/classes
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        paquets+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${paquets[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obvara.btt
EOF
