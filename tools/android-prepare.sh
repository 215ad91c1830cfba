#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin). Maven puts no AAR on a class path, so this unpacks
# the AARs that maven-dependency-plugin copied into target/aar/{main,test}:
#   main: each AAR's classes (arouter-api's first rewritten to AndroidX by the real Jetifier, as
#         Gradle's Jetifier does) go into target/classes; Debian's aapt links src/main/res with the
#         AARs' res into the R classes and target/resources.ap_.
#   test: the test AARs' classes go into target/test-classes, beside the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
mode=$1

unpack() { # aar dir classes-out
  local d=$2
  rm -rf "$d"; mkdir -p "$d" "$3"
  unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case ${1##*/} in
      arouter-api-*) java -cp "$jetifier_cp" tools/Jetify.java "$d/classes.jar" "$d/classes-x.jar"
                     mv "$d/classes-x.jar" "$d/classes.jar" ;;
    esac
    (cd "$3" && unzip -qq -o "$top/$d/classes.jar")
  fi
  for jar in "$d"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$3" && unzip -qq -o "$top/$jar")
  done
  return 0
}

if [ "$mode" = main ]; then
  mvn -q -f tools/jetifier-pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile="$top/target/jetifier.cp"
  jetifier_cp=$(cat target/jetifier.cp)
  res_args=() pkgs=(com.zm.sport_zy)
  for aar in target/aar/main/*.aar; do
    d=target/aar/x/$(basename "$aar" .aar)
    unpack "$aar" "$d" target/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 takes no short <id name="x"/>.
      find "$d/res" -path '*values*' -name '*.xml' -exec \
        sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
  rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
    -J target/generated-sources/r --custom-package com.ys.peaswalk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
else
  for aar in target/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "target/aar/x/test-$(basename "$aar" .aar)" target/test-classes
  done
  mkdir -p target/test-classes/com/android/tools
  cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.ys.peaswalk
PROPS
fi
