/*
 * Callback that receives the image models and the category tabs together in a single call.
 */
package com.dalrelio.coloringbynumbersmandala.parser;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;

import java.util.ArrayList;

public interface ImageModelListGetter {
    void getImageModels(ArrayList<ImageModel> modelList, ArrayList<CategoryTab> categoryTabList);
}
