def run(File launcher) {
    def process = [launcher.path, '-n', 'Bob'].execute()
    def out = process.text.trim()
    assert process.waitFor() == 0
    return out
}

def image = new File(basedir, 'target/app')
assert !new File(image, 'include').exists()
assert !new File(image, 'man').exists()
assert run(new File(image, 'bin/hello')) == 'hello world, Bob'

// the tgz beside the image keeps the launcher executable
def extracted = new File(basedir, 'target/extracted')
extracted.mkdirs()
assert ['tar', 'xzf', new File(basedir, 'target/app.tgz').path, '-C', extracted.path].execute().waitFor() == 0
assert run(new File(extracted, 'bin/hello')) == 'hello world, Bob'
