package client

/** The payment SDK's client; one instance per process. */
class PaymentClient private constructor() {
    companion object {
        private val shared by lazy { PaymentClient() }

        @JvmStatic
        fun getInstance(): PaymentClient = shared
    }
}
