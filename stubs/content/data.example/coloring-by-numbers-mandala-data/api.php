<?xml version="1.0" encoding="UTF-8"?>
<data>
    <picture picName="mandala_0.png" pic_mName="mandala_0_m.png" pic_colName="mandala_0_col.png" zoneName="zones_mandala_0.xml" online="true" available="true">
        <tags><tag>mandala</tag></tags>
    </picture>
    <picture picName="mandala_1.png" pic_mName="mandala_1_m.png" pic_colName="mandala_1_col.png" zoneName="zones_mandala_1.xml" online="true" available="false">
        <tags><tag>mandala</tag></tags>
    </picture>
    <picture picName="mandala_2.png" pic_mName="mandala_2_m.png" pic_colName="mandala_2_col.png" zoneName="zones_mandala_2.xml" online="true" available="false">
        <tags><tag>mandala</tag></tags>
    </picture>
    <picture picName="mandala_3.png" pic_mName="mandala_3_m.png" pic_colName="mandala_3_col.png" zoneName="zones_mandala_3.xml" online="true" available="false">
        <tags><tag>mandala</tag></tags>
    </picture>
</data>
