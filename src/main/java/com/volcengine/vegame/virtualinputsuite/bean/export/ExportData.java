/*
 * Plain data holder for an exported virtual key layout. It carries the top-level settings (key
 * type, transparency, joystick and gravity-sensor sensitivity, mini-map switch) plus one ExportKey
 * per key with its id, type, key codes, size, position and note.
 */
package com.volcengine.vegame.virtualinputsuite.bean.export;

import java.util.List;

public class ExportData {

    public ExportData() {}

    public ExportData(List<ExportKey> data) {
        this.data = data;
    }

    /**
     * The list is stored by reference, not copied. No constructor sets showNotifyView, so it stays
     * false until assigned.
     */
    public ExportData(int type, int alpha, List<ExportKey> data, int rockerSensitivity, int sensorSensitivity) {
        this.type = type;
        this.alpha = alpha;
        this.data = data;
        this.rockerSensitivity = rockerSensitivity;
        this.sensorSensitivity = sensorSensitivity;
    }

    /** 虚拟按键类型 */
    public int type;
    /** 虚拟按键透明度 */
    public int alpha;
    /** 导出的虚拟按键数据 */
    public List<ExportKey> data;
    /** 导出的摇杆灵敏度 */
    public int rockerSensitivity;
    /** 导出的重力仪灵敏度 */
    public int sensorSensitivity;
    /** 摇杆、重力仪小地图开关是否展示 */
    public boolean showNotifyView;


    /**
     * One exported key. Its constructor stores the keys list by reference and puts the width
     * argument into the field named with.
     */
    public static class ExportKey {

        public ExportKey() {}

        public ExportKey(int id, int type, List<Integer> keys, int with, int height, int coordinateX, int coordinateY, String desc) {
            this.id = id;
            this.type = type;
            this.keys = keys;
            this.with = with;
            this.height = height;
            this.coordinateX = coordinateX;
            this.coordinateY = coordinateY;
            this.desc = desc;
        }

        /** 虚拟按键ID */
        public int id;
        /** 虚拟按键类型 */
        public int type;
        /** 导出的虚拟按键按键码列表 */
        public List<Integer> keys;
        /** 导出的虚拟按键宽度 */
        public int with;
        /** 导出的虚拟按键高度 */
        public int height;
        /** 导出的虚拟按键横坐标 */
        public int coordinateX;
        /** 导出的虚拟按键纵坐标 */
        public int coordinateY;
        /** 导出的虚拟按键描述（备注） */
        public String desc;
    }
}
