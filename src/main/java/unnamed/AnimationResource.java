package unnamed;

public final class AnimationResource extends NamedRegistry {
    public final Interpolator loadInterpolator(String name) { return new Interpolator(null, 1, 0, 1); }
}
