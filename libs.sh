#!/bin/bash
# Unpacks libs.txt's libraries (an AAR unless named .jar; after "test", for tests) into target/,
# then packages the resources and the libraries' R classes with aapt.
set -e
repo=$1 out=target/classes res=() pkgs=()
mkdir -p target/{classes,test-classes,r,aar}
while read -r g v as; do
  [ "$g" = test ] && { out=target/test-classes; continue; }
  for a in $as; do
    type=aar; [[ $a = *.jar ]] && a=${a%.jar} type=jar
    file=$repo/${g//.//}/$a/$v/$a-$v.$type
    [ -f "$file" ] || mvn -q dependency:get -Dartifact="$g:$a:$v:$type" -Dtransitive=false
    if [ $type = jar ]; then unzip -qo "$file" -d $out; continue; fi
    dir=target/aar/$a-$v
    unzip -qo "$file" -d "$dir"
    unzip -qo "$dir/classes.jar" -d $out
    if [ $out = target/classes ] && [ -d "$dir/res" ]; then
      sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g; /android:lStar/d' "$dir"/res/values*/*.xml 2>/dev/null || true
      res+=(-S "$dir/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done < libs.txt
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -m -J target/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm target/r/online/mivovex/jajanta/R.java
javac -nowarn -d target/classes $(find target/r -name R.java)
