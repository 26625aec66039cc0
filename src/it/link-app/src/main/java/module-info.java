/**
 * Declares module app, which reads commons.cli to parse its arguments.
 */
module app {
    requires commons.cli;
}
