// toolchains.xml for this machine: jdk 17 is a link to the running JDK, so its path shows where
// a tool or the jmods came from; jdk 11 is the running JDK itself
def home = System.getProperty('java.home')
def jdk = new File(basedir, 'jdk').toPath()
java.nio.file.Files.deleteIfExists(jdk)
java.nio.file.Files.createSymbolicLink(jdk, new File(home).toPath())
def toolchain = { version, path -> """
    <toolchain>
        <type>jdk</type>
        <provides><version>$version</version><vendor>it</vendor></provides>
        <configuration><jdkHome>$path</jdkHome></configuration>
    </toolchain>""" }
new File(basedir, 'toolchains.xml').text = "<toolchains>${toolchain('17', jdk)}${toolchain('11', home)}\n</toolchains>\n"
true
