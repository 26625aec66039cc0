def run(String launcher) {
    def process = new File(basedir, "target/jpackage/greeter/bin/$launcher").path.execute()
    def out = process.text.trim()
    assert process.waitFor() == 0
    return out
}

assert run('greeter') == 'hi hello world'
assert run('other') == 'hi bye'

def debs = new File(basedir, 'target/jpackage').listFiles().findAll { it.name.endsWith('.deb') }
assert debs.size() == 1
def field = { name -> ['dpkg-deb', '-f', debs[0].path, name].execute().text.trim() }
assert field('Package') == 'greeter-app'
assert field('Maintainer') == 'it <dev@example.com>'
assert field('Section') == 'utils'
// src/main/deploy/linux is the default resource dir
assert ['dpkg-deb', '-I', debs[0].path, 'postinst'].execute().text.contains('from the default resource dir')
