// Stand-in for an image loader's load callback (invented package "media.images.loader", Picasso-like API).
package media.images.loader;

public interface Callback {
    void onSuccess();

    void onError();
}
