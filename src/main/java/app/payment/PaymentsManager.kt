package app.payment

/**
 * The payment engine an activity gets: builds nonce requests for each payment system and runs them
 * through the matching nonce provider.
 */
interface PaymentsManager : PaymentNonceRequester
