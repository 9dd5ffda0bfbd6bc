/*
 * Builds the cache key, or the set of keys, for one index lookup by appending strings piece by
 * piece. A holder starts with a single key buffer. The first call to appendInStrings switches it
 * to IN mode and moves that buffer into a list. From then on every append multiplies the list,
 * giving one key per combination of IN values. makeCopies clones the built keys into fresh
 * holders, and equality goes by index name, operation and the rendered key strings.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.parameter.Parameter;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.ObjectUtils;

public class DefaultIndexKeyHolder implements IndexKeyHolder {

    private String indexName;
    private String operation;
    /**
     * The single key under construction; it is null until the first append and is set back to null
     * when the holder switches to IN mode.
     */
    private StringBuffer key;
    /**
     * One buffer per IN-key combination; it is null until appendInStrings is first called.
     */
    private List<StringBuffer> keys;

    public static DefaultIndexKeyHolder defaultInstance(String indexName) {
        return new DefaultIndexKeyHolder(indexName);
    }

    public DefaultIndexKeyHolder(String indexName) {
        this.indexName = indexName;
    }

    @Override
    public String getOperation() {
        return this.operation;
    }

    @Override
    public String getKey() {
        return this.key == null ? null : this.key.toString();
    }

    @Override
    public String getIndexName() {
        return this.indexName;
    }

    @Override
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Override
    public List<String> getInKeys() {
        // Builds a new list of string snapshots on each call, so callers cannot change the
        // buffers; the result is null when no IN keys were ever started.
        if (keys == null) {
            return null;
        }
        List<String> resultList = new LinkedList<>();
        for(StringBuffer buffer : keys) {
            resultList.add(buffer.toString());
        }
        return resultList;
    }

    // Returns the given buffer followed by independent copies of it, multiplier entries in total.
    public static List<StringBuffer> stringBufferProductCopy(StringBuffer buffer, int multiplier) {
        // Null or a non-positive count gives null. Copies are taken from the buffer before
        // anything is appended, and the first entry is the caller's own object. Example: "k:" with
        // multiplier 3 gives that same "k:" buffer plus two separate "k:" buffers.
        if(buffer == null || multiplier <= 0){
            return null;
        }

        List<StringBuffer> bufferList = new LinkedList<>();

        int i = 1;
        while (i <= multiplier) {
            if (i == 1) {
                bufferList.add(buffer);
            } else {
                bufferList.add(new StringBuffer(new String(buffer)));
            }
            i++;
        }
        return bufferList;
    }

    public static List<StringBuffer> stringBufferListAppendList(List<StringBuffer> buffers, String... strs) {
        if (buffers == null || buffers.isEmpty()) {
            return null;
        }

        // With nothing to append, the input list itself is returned, not a copy.
        if (strs == null || strs.length == 0) {
            return buffers;
        }

        List<StringBuffer> resultBuffers = new LinkedList<>();

        for (StringBuffer buffer : buffers) {

            // Each buffer becomes strs.length buffers, one per string, so the result is a cross
            // product: ["a:"] with "1","2" gives "a:1","a:2", and appending "x","y" next gives
            // "a:1x","a:1y","a:2x","a:2y".
            List<StringBuffer> bufferTempList = stringBufferProductCopy(buffer, strs.length);

            for (int i = 0; i < strs.length; i++) {
                resultBuffers.add(bufferTempList.get(i).append(strs[i]));
            }
        }

        return resultBuffers;
    }

    @Override
    public void appendString(String str) {

        // In IN mode the string is added to every IN key; the single key buffer below is then also
        // created if needed and appended to.
        if (Parameter.IN.equals(this.getOperation())) {
            this.appendInStrings(str);
        }

        if (this.key == null) {
            this.key = new StringBuffer();
        }

        this.key.append(str);
    }

    @Override
    public void appendInStrings(String... strs) {

        if (keys == null) {
            keys = new LinkedList<>();
        }

        // On the first IN append, the key built so far, or an empty buffer if there is none,
        // becomes the common prefix of every IN key; for example, key "u:" followed by "1","2"
        // gives "u:1","u:2".
        if (!Parameter.IN.equals(this.getOperation())) {
            this.operation = Parameter.IN;
            keys.add(this.key == null ? new StringBuffer() : this.key);
            this.key = null;
        }

        // Reached when the operation was already set to IN before any key existed, as makeCopies
        // does; starting from one empty buffer makes the cross product yield the strings
        // themselves.
        if (this.keys.isEmpty()) {
            this.keys.add(new StringBuffer());
        }

        // Replaces the list with the cross product; each earlier buffer is reused as the first
        // entry of its group.
        keys = stringBufferListAppendList(keys, strs);
    }

    @Override
    public List<IndexKeyHolder> makeCopies(int multiple, String operation) {

        // Zero or negative counts are rejected instead of returning an empty list.
        if(multiple <= 0){
            throw new CacheUncheckedException("this multiple[" + multiple +"] of make copies must be positive integer");
        }

        List<IndexKeyHolder> holderList = new LinkedList<>();

        int i = 0;

        while(i < multiple){
            DefaultIndexKeyHolder holder = defaultInstance(this.getIndexName());

            holder.setOperation(operation);

            // An IN copy has its operation set to IN first, so appendInStrings starts from one
            // empty buffer and rebuilds exactly this holder's IN keys; the source must therefore
            // already have IN keys.
            if(Parameter.IN.equals(operation)){
                holder.appendInStrings(this.getInKeys().toArray(new String[0]));
            }else{
                // Any other operation copies only the single key string.
                holder.appendString(this.getKey());
            }

            holderList.add(holder);

            i++;
        }

        return holderList;
    }

    @Override
    public List<IndexKeyHolder> makeCopies(int multiple) {
        return makeCopies(multiple, this.operation);
    }


    @Override
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        result = prime * result + ObjectUtils.nullSafeHashCode(getIndexName());
        result = prime * result + ObjectUtils.nullSafeHashCode(getOperation());
        // Hashes the rendered strings rather than the buffers, because StringBuffer uses identity
        // for equals and hashCode.
        result = prime * result + (getKey() == null ? 0 : getKey().hashCode());
        result = prime * result + (getInKeys() == null ? 0 : getInKeys().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj){
        // Any IndexKeyHolder implementation can equal this one, since the comparison goes through
        // its getters; IN-key lists are compared in order.
        if(obj == null || !(obj instanceof IndexKeyHolder)){
            return false;
        }

        IndexKeyHolder target = (IndexKeyHolder) obj;

        if(!ObjectUtils.nullSafeEquals(this.indexName, target.getIndexName())){
            return false;
        }
        if(!ObjectUtils.nullSafeEquals(this.operation, target.getOperation())){
            return false;
        }
        if(!ObjectUtils.nullSafeEquals(this.getKey(), target.getKey())){
            return false;
        }
        if(!ObjectUtils.nullSafeEquals(this.getInKeys(), target.getInKeys())){
            return false;
        }
        return true;
    }


}
