package app.caltedor;

public interface WorkProgressDao {
    void insert(DrawerPanelBinding progress);

    void delete(String workSpecId);

    void deleteAll();
}
