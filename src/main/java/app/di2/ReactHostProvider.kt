package app.di2

import com.main.mirobex.MainApplication
import com.reactlibrary.b_2
import dagger.Provides
import dagger.Reusable
import qe.g_2
import qe.v_2
import qe.w_2
import app.solsara.OwnerReactPackage
import app.solsara.ReactPackageFactory
import s00.e_2
import ue.d_2

/**
 * Hands back the MainApplication it wraps, both as ReactPackageFactory and as the base for the
 * host.
 */
class ReactHostProvider(
    val application: MainApplication,
) {
    @Provides
    fun provideDelegateHost(): ReactPackageFactory = application

    @Provides
    @Reusable
    fun createReactHost(theseusPackage: OwnerReactPackage): v_2 {
        return e_2(
            application,
            object : d_2(application) {
                // b() must return a mutable list for the adds to compile. Duplicates are not
                // checked.
                override fun getPackages(): List<w_2> {
                    return g_2(this).b().apply {
                        add(b_2())
                        add(theseusPackage)
                    }
                }

                // React Native loads the JS entry module named "index".
                override fun getJSMainModuleName(): String {
                    return "index"
                }

                override fun g(): Boolean {
                    return true
                }

                override fun e(): Boolean {
                    return false
                }

                override fun h(): Boolean {
                    return false
                }
            }
        )
    }
}
