def log = new File(basedir, 'build.log').text
['add-modules empty',
 'jlink error: Error: Module no.such.module not found',
 'launcher module not set for nomodule',
 'launcher name not set',
 'unsupported compress type:rar',
 'jpackage error: Error: Missing argument: --runtime-image or --module-path',
 "require packaging type to be jar or jmod, 'pom not supported'",
 'main module required'].each { assert log.contains(it) }

def zip = new java.util.zip.ZipFile(new File(basedir, 'target/errors-1.0.zip'))
assert zip.getEntry('bin/java') != null && zip.getEntry('lib/modules') != null
