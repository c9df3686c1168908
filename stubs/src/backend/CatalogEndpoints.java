package backend;

/** Links, the home tab, categories, rankings, specials, the hot tab and search (issues 8, 11). */
class CatalogEndpoints {

    static void register(BackendServer s) {
    }
}
