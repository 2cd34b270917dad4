/*
 * Declares an empty final model class with no fields or methods.
 */
package ma.iam.xpi.wallet.model;

public final class XCommission {
}
