/*
 * Holds a fixed table of final inspections and the earlier inspections each one needs, and matches
 * a caller's categories against it. initialize fills listDependentInspections with one entry per
 * final inspection: a type filter, optional excluded exemption codes, and
 * arrayRequiredInspections, an ordered list of groups of prerequisites. isDependencyCheckRequired
 * walks the given categories and returns the entries whose upper-cased code and name equal a
 * category's display name and whose type fits the request. initialize must run first; until it
 * does, the table is empty and every lookup returns an empty list.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

public class DependentInspectionsManager {

    /**
     * Only initialize fills this list, and it appends without clearing, so a second call adds
     * every entry again. The field is public, so callers can also read or change the table
     * directly.
     */
    public ArrayList<DependentInspection> listDependentInspections =  new ArrayList<DependentInspection>();


    /**
     * Returns, in category order, the table entries that need a dependency check for these
     * categories. A category matches an entry when its display name equals the entry's code, a
     * space and its name, upper-cased; code 808 with name "Roof Final" gives "808 ROOF FINAL".
     * Only the entry side is upper-cased, so display names must already be in upper case to match.
     * strInspectionType chooses between entries that share a name, and
     * strExemptionTypeToSkipDependency drops entries that list it as excluded.
     */
    public ArrayList<DependentInspection> isDependencyCheckRequired(CategoryManager myCategories, String strInspectionType,String strExemptionTypeToSkipDependency)
    {
        // A new list on each call. It holds the table's own entry objects, so changing a returned
        // entry changes the table.
        ArrayList<DependentInspection> arrayMatched = new ArrayList<DependentInspection>();
        //
        for (Category myCategory: myCategories.getCategoryList())
        {
            // Entries are tried in table order. When two entries share a display name, such as the
            // residential and commercial 906 entries, the first one that passes the filters is the
            // one returned.
            for(DependentInspection anInspection: listDependentInspections) {

                // make sure if the exemption type to skip dependency talks about it, we skip this check..

                boolean blnSkipCureentInspection = false;

                // Only entries with a non-empty exclusion list can be skipped; here that is 224
                // and 225. A null list counts as having no exclusions.
                if (anInspection.getExcludedInspectionType()!= null && anInspection.getExcludedInspectionType().size()>0) {
                    String strInspectionName = (anInspection.getInspectionCode() + " " + anInspection.getInspectionName()).toUpperCase();
                    // The exclusion is checked only for the entry that matches this category, so
                    // an exemption code never affects other entries.
                    if (myCategory.getDisplayName().equals(strInspectionName)) {
                       for(String strTypeExemptionToCompare : anInspection.getExcludedInspectionType())
                        {
                            // This is an exact string match. With exemption "432", the entry "224
                            // SEWER/FINAL" is skipped; any value not in its list leaves it in
                            // play.
                            if (strTypeExemptionToCompare.equals(strExemptionTypeToSkipDependency))
                            {
                                blnSkipCureentInspection = true;
                                // One matching exclusion is enough, so the scan of the remaining
                                // codes stops.
                                break;
                            }
                        }

                    }

                }
                // A blank type on the entry accepts any requested type; otherwise the type must
                // equal strInspectionType exactly. For a "res" request on category "906 POOL/SPA
                // FINAL", the commercial 906 entry fails here and the residential one is returned.
                if (blnSkipCureentInspection == false && ( anInspection.getInseptionType().equals("") || anInspection.getInseptionType().equals(strInspectionType))) {
                    // The key is built again here because the exclusion block above builds it only
                    // when an exclusion list exists.
                    String strInspectionName = (anInspection.getInspectionCode() + " " + anInspection.getInspectionName()).toUpperCase();
                    if (myCategory.getDisplayName().equals(strInspectionName)) {
                        arrayMatched.add(anInspection);
                        // This leaves only the inner loop, so each category adds at most one
                        // entry. A skipped entry does not end the search, so a later entry with
                        // the same name can still match.
                        break;
                    }
                }
            }
        }
        // return list so far..

        return arrayMatched;
    }


    /**
     * Builds the table in a fixed order, and that order decides which entry wins when names
     * repeat. Each top-level entry sets inspectionName, inspectionCode, inseptionType and
     * arrayRequiredInspections. Each prerequisite is a separate DependentInspection that sets only
     * its name and code, plus leastValuationCost where given. Every prerequisite object belongs to
     * exactly one group, even when the same code appears under several entries.
     */
    public void initialize()
    {
        // Any exception in the setup below is caught and ignored. The entries added before the
        // failure stay in the list and the rest are missing.
        try
        {

        // roofing template


            DependentInspection RoofInspection = new DependentInspection();
            RoofInspection.inspectionName = "Roof Final";
            RoofInspection.inspectionCode = 808;
            // A blank type lets the roof final match any requested type. Its prerequisites form
            // three groups: 802, then 803, then 805 together with 973.
            RoofInspection.inseptionType = "";
            // Each inner list is one group of prerequisites, kept in the order it is added.
            RoofInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection TearOffInspection = new DependentInspection();
            TearOffInspection.inspectionName = "Tear Off";
            TearOffInspection.inspectionCode = 802;
            ArrayList<DependentInspection> arrayTearOff = new ArrayList<DependentInspection>();
            arrayTearOff.add(TearOffInspection);

            RoofInspection.arrayRequiredInspections.add(arrayTearOff);

            DependentInspection RoofNailInspection = new DependentInspection();
            RoofNailInspection.inspectionName = "Roof Nail";
            RoofNailInspection.inspectionCode = 803;

            ArrayList<DependentInspection> arrayRoofNail = new ArrayList<DependentInspection>();
            arrayRoofNail.add(RoofNailInspection);
            RoofInspection.arrayRequiredInspections.add(arrayRoofNail);
            // group of 805 and 973; 973 carries a least valuation cost of 25000

            ArrayList<DependentInspection> arrayInProgress = new ArrayList<DependentInspection>();
            DependentInspection InProgressInspection = new DependentInspection();
            InProgressInspection.inspectionName = "In Progress";
            InProgressInspection.inspectionCode = 805;
            arrayInProgress.add(InProgressInspection);
            DependentInspection CDInspection = new DependentInspection();
            CDInspection.inspectionName = "C and D Final";
            CDInspection.inspectionCode = 973;
            CDInspection.leastValuationCost = 25000;
            arrayInProgress.add(CDInspection);

            RoofInspection.arrayRequiredInspections.add(arrayInProgress);
            // add it to global values
            listDependentInspections.add(RoofInspection);

            // From now on, we are going to simply add object and put it in the list.


            DependentInspection PoolSpa902AInspection = new DependentInspection();
            PoolSpa902AInspection.inspectionName = "Pool/Spa Demolition Final";
            PoolSpa902AInspection.inspectionCode = 902;
            // A blank type again. This entry has two single-item groups: 901, then 973.
            PoolSpa902AInspection.inseptionType = "";
            PoolSpa902AInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection Pre901Inspection = new DependentInspection();
            Pre901Inspection.inspectionName = "Pre-Pool Demo";
            Pre901Inspection.inspectionCode = 901;
            ArrayList<DependentInspection> arrayPre901 = new ArrayList<DependentInspection>();
            arrayPre901.add(Pre901Inspection);

            PoolSpa902AInspection.arrayRequiredInspections.add(arrayPre901);

            ArrayList<DependentInspection> arrayCDFinal = new ArrayList<DependentInspection>();
            DependentInspection CDFInspection = new DependentInspection();
            CDFInspection.inspectionName = "C and D Final";
            // Unlike the 973 prerequisites under 808 and the two 906 entries, this one sets no
            // leastValuationCost.
            CDFInspection.inspectionCode = 973;
            arrayCDFinal.add(CDFInspection);
            PoolSpa902AInspection.arrayRequiredInspections.add(arrayCDFinal);

            listDependentInspections.add(PoolSpa902AInspection);

            // Non residential A/C Units/Final which should have Hvac curb

            DependentInspection ACFinalInspection = new DependentInspection();
            // The lookup key for this entry is "605 A/C UNITS/FINAL".
            ACFinalInspection.inspectionName = "A/C Units/Final";
            ACFinalInspection.inspectionCode = 605;
            // Only a request whose type is exactly "com" matches this entry; its one group holds
            // 613.
            ACFinalInspection.inseptionType = "com";
            ACFinalInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection CurbInspection = new DependentInspection();
            CurbInspection.inspectionName = "HVAC Curb";
            CurbInspection.inspectionCode = 613;
            ArrayList<DependentInspection> arrayCurbInspection = new ArrayList<DependentInspection>();
            arrayCurbInspection.add(CurbInspection);

            ACFinalInspection.arrayRequiredInspections.add(arrayCurbInspection);

            listDependentInspections.add(ACFinalInspection);

            // Non residential gas furnace final which should have Hvac curb

            DependentInspection GFFinalInspection = new DependentInspection();
            GFFinalInspection.inspectionName = "FURNACE/FINAL";
            GFFinalInspection.inspectionCode = 609;
            // This follows the same pattern as 605, with its own 613 object in a single group; the
            // key is "609 FURNACE/FINAL".
            GFFinalInspection.inseptionType = "com";
            GFFinalInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection HvacInspection = new DependentInspection();
            HvacInspection.inspectionName = "HVAC Curb";
            HvacInspection.inspectionCode = 613;
            ArrayList<DependentInspection> arrayHvacInspection = new ArrayList<DependentInspection>();
            arrayHvacInspection.add(HvacInspection);

            GFFinalInspection.arrayRequiredInspections.add(arrayHvacInspection);

            listDependentInspections.add(GFFinalInspection);

            // add SOLAR WATER FINAL 706 which should have Water Attachment 704

            DependentInspection SWaterFinalInspection = new DependentInspection();
            SWaterFinalInspection.inspectionName = "SOLAR WATER FINAL";
            SWaterFinalInspection.inspectionCode = 706;
            // A blank type, so unlike the 703 photovoltaic final below, this solar final is not
            // limited to "com" requests.
            SWaterFinalInspection.inseptionType = "";
            SWaterFinalInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection WAttachmentInspection = new DependentInspection();
            WAttachmentInspection.inspectionName = "SOLAR WATER ATTACHMENT";
            WAttachmentInspection.inspectionCode = 704;
            ArrayList<DependentInspection> arrayWAttachmentInspection = new ArrayList<DependentInspection>();
            arrayWAttachmentInspection.add(WAttachmentInspection);

            SWaterFinalInspection.arrayRequiredInspections.add(arrayWAttachmentInspection);

            listDependentInspections.add(SWaterFinalInspection);

            // PV Final 703, non residential: Attachment 701, then a group of 407, 246 and 702
            DependentInspection PV703Inspection = new DependentInspection();
            PV703Inspection.inspectionName = "PHOTOVOLTAIC FINAL";
            PV703Inspection.inspectionCode = 703;
            // This entry matches only "com" requests. Its first group is the single 701
            // attachment; the combined group follows.
            PV703Inspection.inseptionType = "com";
            PV703Inspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            DependentInspection PV701Inspection = new DependentInspection();
            PV701Inspection.inspectionName = "PHOTOVOLTAIC ATTACHMENT";
            PV701Inspection.inspectionCode = 701;
            ArrayList<DependentInspection> arrayPV701Inspection = new ArrayList<DependentInspection>();
            arrayPV701Inspection.add(PV701Inspection);

            PV703Inspection.arrayRequiredInspections.add(arrayPV701Inspection);

            // 407, 246 and 702 together in one group.


            ArrayList<DependentInspection> arrayGrounding407Inspection = new ArrayList<DependentInspection>();
            DependentInspection Grounding407Inspection = new DependentInspection();
            Grounding407Inspection.inspectionName = "GROUNDING / BONDING / UFER";
            Grounding407Inspection.inspectionCode = 407;
            arrayGrounding407Inspection.add(Grounding407Inspection);

            DependentInspection Torque246Inspection = new DependentInspection();
            Torque246Inspection.inspectionName = "ELECTRICAL TORQUE INSP";
            Torque246Inspection.inspectionCode = 246;
            arrayGrounding407Inspection.add(Torque246Inspection);

            DependentInspection PV702Inspection = new DependentInspection();
            PV702Inspection.inspectionName = "PHOTOVOLTAIC ROUGH WIRING";
            PV702Inspection.inspectionCode = 702;
            arrayGrounding407Inspection.add(PV702Inspection);

            PV703Inspection.arrayRequiredInspections.add(arrayGrounding407Inspection);



            listDependentInspections.add(PV703Inspection);

            // EVSE FINAL 720 depends on:
            //1. Pre-Comments Access - 1001
            //2. Underground Conduit - 401
            //3. a group of Electrical Torque 246 and Grounding / Bonding / UFER 407

            DependentInspection EV720Inspection = new DependentInspection();
            EV720Inspection.inspectionName = "EVSE FINAL";
            EV720Inspection.inspectionCode = 720;
            // Only "com" requests match this entry. Its three groups are 1001, 401, and 246
            // together with 407.
            EV720Inspection.inseptionType = "com";
            EV720Inspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            ArrayList<DependentInspection> arrayEV1Inspection = new ArrayList<DependentInspection>();
            DependentInspection EV1Inspection = new DependentInspection();
            EV1Inspection.inspectionName = "Pre-Comments Access";
            EV1Inspection.inspectionCode = 1001;
            arrayEV1Inspection.add(EV1Inspection);

            EV720Inspection.arrayRequiredInspections.add(arrayEV1Inspection);


            ArrayList<DependentInspection> arrayEV3Inspection = new ArrayList<DependentInspection>();
            DependentInspection EV3Inspection = new DependentInspection();
            EV3Inspection.inspectionName = "UNDERGROUND CONDUIT";
            EV3Inspection.inspectionCode = 401;
            arrayEV3Inspection.add(EV3Inspection);

            EV720Inspection.arrayRequiredInspections.add(arrayEV3Inspection);

            ArrayList<DependentInspection> arrayEV4Inspection = new ArrayList<DependentInspection>();

            DependentInspection EV4Inspection = new DependentInspection();
            EV4Inspection.inspectionName = "ELECTRICAL TORQUE INSP";
            EV4Inspection.inspectionCode = 246;
            arrayEV4Inspection.add(EV4Inspection);

            DependentInspection UFER2Inspection = new DependentInspection();
            UFER2Inspection.inspectionName = "GROUNDING / BONDING / UFER";
            UFER2Inspection.inspectionCode = 407;
            arrayEV4Inspection.add(UFER2Inspection);

            EV720Inspection.arrayRequiredInspections.add(arrayEV4Inspection);

            listDependentInspections.add(EV720Inspection);
            // Pool/Spa Final 906 (residential) depends on 903, 904, a group of 905, 222 and 246,
            // and C and D final

            DependentInspection Pool906Inspection = new DependentInspection();
            Pool906Inspection.inspectionName = "Pool/Spa Final";
            Pool906Inspection.inspectionCode = 906;
            // This "res" entry comes first in the table under "906 POOL/SPA FINAL". It has four
            // groups: 903, 904, then 905 with 222 and 246, then 973.
            Pool906Inspection.inseptionType = "res";
            Pool906Inspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            ArrayList<DependentInspection> arrayOption1Inspection = new ArrayList<DependentInspection>();
            DependentInspection Pool1InspectionA = new DependentInspection();
            Pool1InspectionA.inspectionName = "Pre-Gunite";
            Pool1InspectionA.inspectionCode = 903;
            arrayOption1Inspection.add(Pool1InspectionA);

            Pool906Inspection.arrayRequiredInspections.add(arrayOption1Inspection);

            ArrayList<DependentInspection> arrayOption2Inspection = new ArrayList<DependentInspection>();
            DependentInspection Pool2Inspection = new DependentInspection();
            Pool2Inspection.inspectionName = "Pre-Deck";
            Pool2Inspection.inspectionCode = 904;
            arrayOption2Inspection.add(Pool2Inspection);

            Pool906Inspection.arrayRequiredInspections.add(arrayOption2Inspection);

            ArrayList<DependentInspection> arrayOption3Inspection = new ArrayList<DependentInspection>();

            DependentInspection Pool3Inspection = new DependentInspection();
            Pool3Inspection.inspectionName = "PRE-PLASTER";
            Pool3Inspection.inspectionCode = 905;
            arrayOption3Inspection.add(Pool3Inspection);

            DependentInspection Pool4Inspection = new DependentInspection();
            Pool4Inspection.inspectionName = "GAS TEST/GREEN TAG/FINAL";
            Pool4Inspection.inspectionCode = 222;
            arrayOption3Inspection.add(Pool4Inspection);

            DependentInspection Pool5Inspection = new DependentInspection();
            Pool5Inspection.inspectionName = "ELECTRICAL TORQUE INSP";
            Pool5Inspection.inspectionCode = 246;
            arrayOption3Inspection.add(Pool5Inspection);

            Pool906Inspection.arrayRequiredInspections.add(arrayOption3Inspection);


            DependentInspection PoolCDFinal906Inspection = new DependentInspection();
            PoolCDFinal906Inspection.inspectionName = "C and D Final";
            PoolCDFinal906Inspection.inspectionCode = 973;
            PoolCDFinal906Inspection.leastValuationCost = 25000;

            ArrayList<DependentInspection> arrayOption4Inspection = new ArrayList<DependentInspection>();
            arrayOption4Inspection.add(PoolCDFinal906Inspection);

            Pool906Inspection.arrayRequiredInspections.add(arrayOption4Inspection);


            listDependentInspections.add(Pool906Inspection);



            // This is the second entry under the same key "906 POOL/SPA FINAL", told apart only by
            // the type "com". A "com" request passes over the residential entry and lands here.
            DependentInspection Pool906ComInspection = new DependentInspection();
            Pool906ComInspection.inspectionName = "Pool/Spa Final";
            Pool906ComInspection.inspectionCode = 906;
            Pool906ComInspection.inseptionType = "com";
            // It has five groups: 1001, then 903, then 300 with 904, then 905 with 222 and 246,
            // then 973. isDependencyCheckRequired never reads prerequisite names, so their mixed
            // case here has no effect on matching.
            Pool906ComInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            ArrayList<DependentInspection> arrayOption1ComInspection = new ArrayList<DependentInspection>();
            DependentInspection Pool906Com1Inspection = new DependentInspection();
            Pool906Com1Inspection.inspectionName = "Pre-Comments Access";
            Pool906Com1Inspection.inspectionCode = 1001;
            arrayOption1ComInspection.add(Pool906Com1Inspection);

            Pool906ComInspection.arrayRequiredInspections.add(arrayOption1ComInspection);

            ArrayList<DependentInspection> arrayOption2ComInspection = new ArrayList<DependentInspection>();
            DependentInspection Pool906aComInspection = new DependentInspection();
            Pool906aComInspection.inspectionName = "Pre-Gunite";
            Pool906aComInspection.inspectionCode = 903;
            arrayOption2ComInspection.add(Pool906aComInspection);

            Pool906ComInspection.arrayRequiredInspections.add(arrayOption2ComInspection);



            ArrayList<DependentInspection> arrayOption3ComInspection = new ArrayList<DependentInspection>();
            DependentInspection Pool906a2ComInspection = new DependentInspection();
            Pool906a2ComInspection.inspectionName = "Accessibility Roughs or Consults";
            Pool906a2ComInspection.inspectionCode = 300;
            arrayOption3ComInspection.add(Pool906a2ComInspection);



            DependentInspection Pool906bComInspection = new DependentInspection();
            Pool906bComInspection.inspectionName = "Pre-Deck";
            Pool906bComInspection.inspectionCode = 904;
            arrayOption3ComInspection.add(Pool906bComInspection);

            Pool906ComInspection.arrayRequiredInspections.add(arrayOption3ComInspection);



            ArrayList<DependentInspection> arrayOption4ComInspection = new ArrayList<DependentInspection>();
            DependentInspection Pool906cComInspection = new DependentInspection();
            Pool906cComInspection.inspectionName = "Pre-Plaster";
            Pool906cComInspection.inspectionCode = 905;
            arrayOption4ComInspection.add(Pool906cComInspection);

            DependentInspection Pool906dComInspection = new DependentInspection();
            Pool906dComInspection.inspectionName = "Gas Test/Green Tag/Final";
            Pool906dComInspection.inspectionCode = 222;
            arrayOption4ComInspection.add(Pool906dComInspection);

            DependentInspection Pool906eComInspection = new DependentInspection();
            Pool906eComInspection.inspectionName = "ELECTRICAL TORQUE INSP";
            Pool906eComInspection.inspectionCode = 246;
            arrayOption4ComInspection.add(Pool906eComInspection);

            Pool906ComInspection.arrayRequiredInspections.add(arrayOption4ComInspection);

            ArrayList<DependentInspection> arrayOption5ComInspection = new ArrayList<DependentInspection>();
            DependentInspection PoolCDFinal906ComInspection = new DependentInspection();
            PoolCDFinal906ComInspection.inspectionName = "C and D Final";
            PoolCDFinal906ComInspection.inspectionCode = 973;
            PoolCDFinal906ComInspection.leastValuationCost = 25000;
            arrayOption5ComInspection.add(PoolCDFinal906ComInspection);

            Pool906ComInspection.arrayRequiredInspections.add(arrayOption5ComInspection);




            listDependentInspections.add(Pool906ComInspection);



            // Green Building 153 dependency on 152 Increment..

            DependentInspection GreenBuilding153Inspection = new DependentInspection();
            GreenBuilding153Inspection.inspectionName = "GREEN BUILDING FINAL";
            GreenBuilding153Inspection.inspectionCode = 153;
            // A blank type, with one group that holds only 152.
            GreenBuilding153Inspection.inseptionType = "";
            GreenBuilding153Inspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();




            ArrayList<DependentInspection> arrayOneGreenBuilding152 = new ArrayList<DependentInspection>();
            DependentInspection GreenBuilding152Inspection = new DependentInspection();
            GreenBuilding152Inspection.inspectionName = "GREEN BUILDING INCREMENTAL VERIFICATION";
            GreenBuilding152Inspection.inspectionCode = 152;
            arrayOneGreenBuilding152.add(GreenBuilding152Inspection);

            GreenBuilding153Inspection.arrayRequiredInspections.add(arrayOneGreenBuilding152);

            listDependentInspections.add(GreenBuilding153Inspection);


            DependentInspection SewerInspection = new DependentInspection();
            SewerInspection.inspectionName = "Sewer/Final";
            SewerInspection.inspectionCode = 224;
            // A blank type, with two single-item groups: 508, then 501.
            SewerInspection.inseptionType = "";
            // Passing either "432" or "435" as the exemption code drops this entry from the
            // result. Entries that leave this list unset pass the null-or-empty check in
            // isDependencyCheckRequired and are never skipped.
            SewerInspection.excludedInspectionType = new ArrayList<String>();
            SewerInspection.excludedInspectionType.add("432");
            SewerInspection.excludedInspectionType.add("435");
            SewerInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();




            ArrayList<DependentInspection> array1Sewer= new ArrayList<DependentInspection>();
            DependentInspection Sewer508Inspection = new DependentInspection();
            Sewer508Inspection.inspectionName = "Trenchless Sewer";
            Sewer508Inspection.inspectionCode = 508;
            array1Sewer.add(Sewer508Inspection);

            SewerInspection.arrayRequiredInspections.add(array1Sewer);

            ArrayList<DependentInspection> array2Sewer= new ArrayList<DependentInspection>();
            DependentInspection Sewer501Inspection = new DependentInspection();
            Sewer501Inspection.inspectionName = "UnderGround / UnderSlab";
            Sewer501Inspection.inspectionCode = 501;
            array2Sewer.add(Sewer501Inspection);

            SewerInspection.arrayRequiredInspections.add(array2Sewer);

            listDependentInspections.add(SewerInspection);

            DependentInspection WaterInspection = new DependentInspection();
            WaterInspection.inspectionName = "WATER SERVICE";
            WaterInspection.inspectionCode = 225;
            WaterInspection.inseptionType = "";
            // This entry uses the same two exclusions as 224, with one group that holds only 501.
            WaterInspection.excludedInspectionType = new ArrayList<String>();
            WaterInspection.excludedInspectionType.add("432");
            WaterInspection.excludedInspectionType.add("435");
            WaterInspection.arrayRequiredInspections = new ArrayList<ArrayList<DependentInspection>>();

            ArrayList<DependentInspection> arrayWater= new ArrayList<DependentInspection>();
            DependentInspection UnderSlab501Inspection = new DependentInspection();
            UnderSlab501Inspection.inspectionName = "UnderGround / UnderSlab";
            UnderSlab501Inspection.inspectionCode = 501;
            arrayWater.add(UnderSlab501Inspection);

            WaterInspection.arrayRequiredInspections.add(arrayWater);

            listDependentInspections.add(WaterInspection);
       }
        catch (Exception ex)
        {

        }
    }

}
