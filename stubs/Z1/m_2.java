// Stand-in for the Flutter camera plugin's preview source.
package Z1;

public interface m_2 {
}
