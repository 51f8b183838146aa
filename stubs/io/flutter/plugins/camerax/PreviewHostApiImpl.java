// Stand-in for the Flutter camera plugin's preview source.
package io.flutter.plugins.camerax;

public interface PreviewHostApiImpl {
}
