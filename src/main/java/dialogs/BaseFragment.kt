/*
 * An abstract base for fragments; it adds nothing to Fragment itself.
 */
package dialogs

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
