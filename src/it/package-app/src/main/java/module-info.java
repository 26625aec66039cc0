/**
 * Declares module greeter, which exports nothing and requires only the implicit java.base.
 */
module greeter {
}
