// Stand-in for the maker's odo.core module, which can't be had: plain JDBC underneath.
module odo.core {
    requires transitive java.sql;
    exports net.selvarel.sql;
    exports net.selvarel.util;
    exports net.selvarel.beans;
    exports net.selvarel.container;
    exports net.selvarel.container.injection;
}
