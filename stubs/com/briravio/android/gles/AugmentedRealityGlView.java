// Stand-in for the augmented-reality GL view: a type only (the player creates none).
package com.briravio.android.gles;

public class AugmentedRealityGlView {
}
