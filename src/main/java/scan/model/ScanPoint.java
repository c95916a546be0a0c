/*
 * Mutable pair of float coordinates, which toString writes as "x: <x>,y: <y>".
 */
package scan.model;

import app.util.strings.StringUtils;

public class ScanPoint {
    public float x;
    public float y;

    public ScanPoint(float x, float y){
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString(){
        return StringUtils.newBuilderOf("x: ").append(x).append(",").append("y: ").append(y).toString();
    }
}
