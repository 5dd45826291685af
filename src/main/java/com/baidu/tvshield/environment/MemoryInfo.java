/*
 * Simple holder for heap figures that MemoryUtil.getMemoryInfo fills in, each already formatted as
 * text.
 */
package com.baidu.tvshield.environment;

public class MemoryInfo {

    public String heapSize;
    public String allocated;
    public String free;
    public String used;

    @Override
    public String toString() {
        return "heapSize=" + heapSize + " allocated=" + allocated + " free=" + free + " used=" + used;
    }
}
