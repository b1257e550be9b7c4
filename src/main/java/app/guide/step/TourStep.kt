/*
 * Holds the settings of one tour step, made with the nested Builder and read by TourGuide when the
 * step shows. The target is resolved, the tip and description are laid out around the hole, the
 * shape is cut into the overlay and drawn as the ring, and the animation is started on that ring.
 * A built step has only read-only properties.
 */
package app.guide.step

import android.view.View
import android.view.animation.Animation
import androidx.annotation.IdRes
import app.guide.shape.RoundedRectShape
import app.guide.shape.Shape

/**
 * One step of a tour: the target it lights (a view, or the id of one in the activity), the tip view
 * shown beside it, the description text, the shape of the hole and the animation of its ring.
 * Steps show in ascending order once the tour is prepared.
 */
class TourStep private constructor(
    @IdRes val targetId: Int,
    val targetView: View?,
    val tipView: View?,
    val order: Int,
    val animation: Animation?,
    val shape: Shape,
    val description: String?,
    val descriptionMargins: Spacing,
    val descriptionGravity: Int?,
    val targetPadding: Spacing,
) {
    class Builder {
        /**
         * 0 means no id; unless a target view is set, TourGuide then skips the step.
         */
        private var targetId = 0
        private var targetView: View? = null
        private var tipView: View? = null
        /**
         * Only prepare's sort reads it; a tour never prepared shows its steps in the order they
         * were added.
         */
        private var order = 0
        private var animation: Animation? = null
        /**
         * Default: 8 dp corners and no extra height.
         */
        private var shape: Shape = RoundedRectShape()
        /**
         * Null or empty leaves the description hidden for this step.
         */
        private var description: String? = null
        private var descriptionMargins = Spacing(0, 0, 0, 0)
        private var descriptionGravity: Int? = null
        /**
         * Zero insets make the hole the target's exact bounds.
         */
        private var targetPadding = Spacing(0, 0, 0, 0)

        /**
         * The target is looked up by this id in the activity when the step shows.
         */
        fun setTargetId(@IdRes id: Int): Builder {
            targetId = id
            return this
        }

        /**
         * A target view wins over a target id.
         */
        fun setTargetView(view: View): Builder {
            targetView = view
            return this
        }

        /**
         * The view placed next to the target, below it when the target is in the upper half of
         * the overlay, above it otherwise.
         */
        fun setTipView(view: View): Builder {
            tipView = view
            return this
        }

        fun setOrder(order: Int): Builder {
            this.order = order
            return this
        }

        /**
         * Runs on the ring drawn around the hole while the step shows.
         */
        fun setAnimation(animation: Animation): Builder {
            this.animation = animation
            return this
        }

        fun setShape(shape: Shape): Builder {
            this.shape = shape
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        /**
         * Space kept around the description: between it and the tip it follows, and from the
         * overlay's edges.
         */
        fun setDescriptionMargins(margins: Spacing): Builder {
            descriptionMargins = margins
            return this
        }

        /**
         * Places the description in the overlay by this gravity (Gravity.BOTTOM, ...) instead of
         * next to the tip.
         */
        fun setDescriptionGravity(gravity: Int): Builder {
            descriptionGravity = gravity
            return this
        }

        /**
         * Widens the hole beyond the target by each inset; a negative inset narrows it.
         */
        fun setTargetPadding(padding: Spacing): Builder {
            targetPadding = padding
            return this
        }

        /**
         * Each call makes a new step from the current values, so one builder can be changed and
         * built again without touching steps already built.
         */
        fun build(): TourStep = TourStep(
            targetId,
            targetView,
            tipView,
            order,
            animation,
            shape,
            description,
            descriptionMargins,
            descriptionGravity,
            targetPadding,
        )
    }
}
