/**
 * Declares module hello, which requires nothing beyond the implicit java.base.
 */
module hello {
}
