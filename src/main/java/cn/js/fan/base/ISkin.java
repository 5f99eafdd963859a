package cn.js.fan.base;

/**
 * A plug-in's skin: its labels and the folder of its images.
 */
public interface ISkin {
}
