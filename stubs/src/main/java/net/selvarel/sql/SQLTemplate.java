package net.selvarel.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.sql.DataSource;

/**
 * Stand-in for the maker's odo.core: runs statements on a JDBC DataSource, values bound as
 * parameters, and closes what it opens.
 */
public class SQLTemplate {

    private final DataSource dataSource;

    public SQLTemplate(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int execute(DBStatement<?> statement) {
        return SQLWrappedException.get(() -> {
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement ps = prepare(connection, statement)) {
                return ps.executeUpdate();
            }
        });
    }

    /**
     * Every row is mapped before the stream is returned.
     */
    public <T> Stream<T> stream(DBStatement<?> statement, Function<ResultSet, T> mapper) {
        return SQLWrappedException.get(() -> {
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement ps = prepare(connection, statement);
                 ResultSet rs = ps.executeQuery()) {
                List<T> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(mapper.apply(rs));
                }
                return rows.stream();
            }
        });
    }

    private PreparedStatement prepare(Connection connection, DBStatement<?> statement) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(statement.getSql());
        List<Object> bindings = statement.getBindings();
        for (int i = 0; i < bindings.size(); i++) {
            ps.setObject(i + 1, bindings.get(i));
        }
        return ps;
    }
}
