/**
 * Exports and opens both utility packages, and needs lombok only at compile time.
 */
module odo.sql {
    requires java.sql;
    requires odo.core;
    requires static lombok;
    exports net.selvarel.sql.util;
    exports net.selvarel.sql.util.schema;
    opens net.selvarel.sql.util;
    opens net.selvarel.sql.util.schema;
}
