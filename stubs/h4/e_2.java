package h4;

/**
 * Stand-in for the map service's map-ready callback (Google Maps), which can't run here: b(map)
 * receives the map once it is ready.
 */
public interface e_2 {

    void b(c_2 map);
}
