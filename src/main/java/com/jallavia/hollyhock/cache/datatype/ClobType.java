/*
 * Binds CLOB columns between JDBC and the cache. Reading from a result set copies the whole
 * character stream into a String, while reading from a callable statement returns the Clob itself.
 * Writing accepts a Clob or any object's toString. convert passes values through, and the
 * cache-value conversions return null.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ClobType extends AbstractDataType implements CacheDataType {
    private static final long serialVersionUID = 5506053291359163979L;


    public Class getJavaType() {
        return Clob.class;
    }

    public int getSqlType() {
        return Types.CLOB;
    }

    public Object getObject(CallableStatement stmt, int id) throws SQLException {
        return stmt.getClob(id);
    }

    public Object getObject(ResultSet rs, int id) throws SQLException {
        // A SQL NULL column gives null, and so does a Clob whose character stream is null.
        Clob clob = rs.getClob(id);
        if (clob == null) {
            return null;
        }
        else {
            try {
                // Reads one char at a time until read returns -1; the finally closes the reader
                // even when a read throws.
                StringBuffer buf = new StringBuffer();
                Reader reader = clob.getCharacterStream();
                if (reader == null) { return null; }
                int character;
                try {
                    while ((character = reader.read()) != -1) {
                        buf.append((char) character);
                    }
                } finally {
                    reader.close();
                }
                return buf.toString();
            }
            catch (IOException ex) {
                // Turns the IOException into an SQLException naming the column index, so callers
                // handle a single exception type.
                throw new SQLException("Error when reading the Clob of field No." + id, ex);
            }
        }
    }

    public void registerParameter(CallableStatement stmt, int id) throws SQLException {
        stmt.registerOutParameter(id, Types.CLOB);
    }
    
    public void setParameter(PreparedStatement stmt, int id, Object value) throws SQLException {
        // Null becomes a SQL NULL of type CLOB, a Clob is bound as is, and any other value, e.g. a
        // StringBuilder, is bound as its toString.
        if (value == null) {
            stmt.setNull(id, getSqlType());
        }
        else if (value instanceof Clob) {
            stmt.setClob(id, (Clob)value);
        }
        else
        {
            stmt.setString(id, value.toString());
        }
    }

    public Object convert(Object parameter) throws ConvertionException {	
        return parameter;
    }

    @Override
    public String convertToCacheValue(Object value) {
        return null;
    }

    @Override
    public String convertToCacheValue(Object value, String format) {
        return null;
    }

    @Override
    public Object convertToOriginalValue(String value) {
        return null;
    }

    @Override
    public Object convertToOriginalValue(String value, String format) {
        return null;
    }
}
