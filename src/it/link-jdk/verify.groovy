def log = new File(basedir, 'build.log').text
def jdk = new File(basedir, 'jdk').path
def home = System.getProperty('java.home')
assert log.contains("Found no tool chain of type 'jdk' and matching requirements 'JdkSetting{version=99, vendor=null, platform=null}'")
assert log.contains("Found more than one tool chain of type 'jdk' and matching requirements 'JdkSetting{version=null, vendor=it, platform=null}'")
// jlink comes from the build's toolchain; the jmods from targetJdkPath, then from targetJdk
assert log.contains("run jlink: $jdk/bin/jlink --add-modules hello --module-path $home/jmods:")
assert log.contains("run jlink: $jdk/bin/jlink --add-modules hello --module-path $jdk/jmods:")
assert new File(basedir, 'target/link-jdk-1.0/release').text.contains('MODULES="java.base hello"')
