/**
 * Declares module commons.cli, exporting the org.apache.commons.cli package to readers.
 */
module commons.cli {
    exports org.apache.commons.cli;
}
